package com.beldalix.adapter;

/**
 * Element type of the report screens' (unused) group lists.
 */
public class Group {
}
