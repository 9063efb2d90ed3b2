/*
 * A VZyList typed to VZyUserAnswerPath items, adding no members of its own.
 */
package com.v.zy.model;

public class VZyUserAnswerPathList extends VZyList<VZyUserAnswerPath> {
}
