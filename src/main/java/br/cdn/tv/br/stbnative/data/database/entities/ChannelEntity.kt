package br.cdn.tv.br.stbnative.data.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A cached channel; categories holds the channel's category ids joined with commas. */
@Entity(tableName = "channels")
data class ChannelEntity(
    @PrimaryKey val id: Int,
    val aonly: Boolean,
    val categories: String,
    val guide: String?,
    val hls: String?,
    val dash: String?,
    val logo: String,
    val name: String,
    val number: String,
    val poster: String,
    val rating: Int
)
