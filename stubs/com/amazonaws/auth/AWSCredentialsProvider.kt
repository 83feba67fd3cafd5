/* Stand-in for the AWS SDK's AWSCredentialsProvider type (plain: no caller asks it for credentials). */
package com.amazonaws.auth

/**
 * Empty here, unlike the AWS SDK's interface, which declares getCredentials() and refresh().
 */
interface AWSCredentialsProvider
