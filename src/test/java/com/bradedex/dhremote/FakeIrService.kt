/*
 * Registered as the consumer IR binder in tests: each transmit appends (frequency, pattern) to
 * sent in call order, dropping the package name; no carrier frequencies are reported.
 */
package com.bradedex.dhremote

import android.hardware.IConsumerIrService

// The device's IR blaster: it records what is sent and answers whether it has an emitter.
class FakeIrService(private val emitter: Boolean) : IConsumerIrService.Stub() {

    val sent = ArrayList<Pair<Int, List<Int>>>()

    override fun hasIrEmitter() = emitter

    override fun transmit(packageName: String, carrierFrequency: Int, pattern: IntArray) {
        sent.add(carrierFrequency to pattern.toList())
    }

    override fun getCarrierFrequencies() = IntArray(0)
}
