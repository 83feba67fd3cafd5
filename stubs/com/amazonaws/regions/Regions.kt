/* Stand-in for the AWS SDK's Regions enum (plain: the region the code names). */
package com.amazonaws.regions

/**
 * Holds only this one region, unlike the SDK enum, which lists every region and gives its name
 * through getName().
 */
enum class Regions(val regionName: String) {
    AP_SOUTHEAST_1("ap-southeast-1")
}
