/*
 * An empty code gives a one-element list that holds an empty string.
 */
package codes

// Splits an rmCode string into its comma-separated pulse durations.
class CodeSplitter {

    fun split(code: String): List<String> = code.split(",")
}
