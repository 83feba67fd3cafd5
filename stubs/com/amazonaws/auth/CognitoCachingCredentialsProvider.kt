/* Stand-in for the AWS SDK's CognitoCachingCredentialsProvider (plain: holds what it is built with). */
package com.amazonaws.auth

import android.content.Context
import com.amazonaws.regions.Regions

/**
 * Only holds its arguments; the AWS SDK's class fetches and caches Cognito credentials.
 */
class CognitoCachingCredentialsProvider(
    val context: Context,
    val identityPoolId: String,
    val region: Regions
) : AWSCredentialsProvider
