/*
 * Defines the bundle key for a parent category id as a constant that only this file can see.
 */
package com.kotlin.goodscenter.ui.create.category.select

private const val PARENT_ID_KEY: String = "parentId"
