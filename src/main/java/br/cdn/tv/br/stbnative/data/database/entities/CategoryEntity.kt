/*
 * Room row of the categories table, keyed by the category id.
 */
package br.cdn.tv.br.stbnative.data.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Only favicon may be null; the other columns are required.
 */
@Entity(tableName = "categories")
data class CategoryEntity(@PrimaryKey val id: Int, val name: String, val rating: Int, val favicon: String?)
