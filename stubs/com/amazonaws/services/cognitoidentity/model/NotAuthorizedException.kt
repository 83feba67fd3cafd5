/* Stand-in for the AWS SDK's Cognito NotAuthorizedException (plain). */
package com.amazonaws.services.cognitoidentity.model

/**
 * Extends RuntimeException directly, unlike the SDK class, which extends AmazonServiceException.
 */
class NotAuthorizedException(message: String?) : RuntimeException(message)
