/*
 * A VZyList whose elements are VZyStandardAnswer, as held by VZyBookAnswers.
 */
package com.v.zy.model;

public class VZyStandardAnswerList extends VZyList<VZyStandardAnswer> {
}
