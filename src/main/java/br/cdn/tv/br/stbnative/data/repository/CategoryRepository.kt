/*
 * Writes categories into the Room cache through CategoriesDao, turning each one into a
 * CategoryEntity built from its id, name, rating and favicon.
 */
package br.cdn.tv.br.stbnative.data.repository

import br.cdn.tv.br.stbnative.data.database.dao.CategoriesDao
import br.cdn.tv.br.stbnative.data.database.entities.CategoryEntity
import br.cdn.tv.br.stbnative.presentation.channel.data.Categories

class CategoryRepository(private val categoriesDao: CategoriesDao) {
    suspend fun saveAllCategories(categories: List<Categories>) =
        categoriesDao.insertAll(categories.map { CategoryEntity(it.id, it.name, it.rating, it.favicon) })
}
