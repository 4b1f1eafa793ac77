/*
 * Stores an area name with its three coordinates as doubles.
 */
package com.bravevo.remeet.common

data class SaveArea(
    val areaName: String,
    val longtitude: Double,
    val latitude: Double,
    val altitude: Double
)
