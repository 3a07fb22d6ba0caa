/*
 * Value holder pairing an in triple and an out triple, each a String and two Longs, which are
 * compared and hashed together.
 */
package com.bilibili.bbq.editor.clip.widget

class EditorSequence(val inPair: Triple<String, Long, Long>, val outPair: Triple<String, Long, Long>) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is EditorSequence) {
            return this.inPair == other.inPair && this.outPair == other.outPair
        }
        return false
    }

    override fun hashCode(): Int {
        // Weighting inPair by 31 keeps swapped pairs from always hashing alike.
        return inPair.hashCode() * 31 + outPair.hashCode()
    }

    override fun toString(): String {
        return "ClipInfo(inPair=$inPair, outPair=$outPair)"
    }
}
