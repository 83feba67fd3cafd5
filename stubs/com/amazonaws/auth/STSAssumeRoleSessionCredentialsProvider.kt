/* Stand-in for the AWS SDK's STSAssumeRoleSessionCredentialsProvider (plain: holds what it is built with). */
package com.amazonaws.auth

/**
 * Only holds its arguments; the AWS SDK's class calls STS AssumeRole for session credentials.
 */
class STSAssumeRoleSessionCredentialsProvider(
    val longLivedCredentialsProvider: AWSCredentialsProvider,
    val roleArn: String,
    val roleSessionName: String
) : AWSCredentialsProvider
