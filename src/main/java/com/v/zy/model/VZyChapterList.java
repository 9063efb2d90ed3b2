/*
 * A VZyList of chapters, used for both a book's chapter list and its user chapter list.
 */
package com.v.zy.model;

public class VZyChapterList extends VZyList<VZyChapter> {
}
