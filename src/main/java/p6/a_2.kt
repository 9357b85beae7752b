package p6

// Splits an rmCode string into its comma-separated pulse durations.
class a_2 {

    fun a(code: String): List<String> = code.split(",")
}
