/*
 * The book list type: a VZyList whose elements are VZyBook.
 */
package com.v.zy.model;

public class VZyBookList extends VZyList<VZyBook> {
}
