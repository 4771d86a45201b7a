package jutils;

import java.util.ArrayList;

/**
 * A list of strings, as an ArString element of an XML file holds them.
 */
public class ArString extends ArrayList<String> {
}
