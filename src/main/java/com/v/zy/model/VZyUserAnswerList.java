/*
 * A VZyList typed to VZyUserAnswer items, adding no members of its own.
 */
package com.v.zy.model;

public class VZyUserAnswerList extends VZyList<VZyUserAnswer> {
}
