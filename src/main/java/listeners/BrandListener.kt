/*
 * Callback through which dialog listeners report the newly chosen remote version.
 */
package listeners

interface BrandListener {

    fun setBrand(brand: String)
}
