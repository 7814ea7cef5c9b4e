// Stand-in for Google Play Billing (com.android.billingclient.api): which products to look up.
package com.android.billingclient.api

class SkuDetailsParams private constructor(val skus: List<String>, val type: String) {

    class Builder internal constructor() {
        private var skus: List<String> = emptyList()
        private var type: String? = null

        fun setSkusList(skus: List<String>): Builder {
            this.skus = skus.toList()
            return this
        }

        fun setType(type: String): Builder {
            this.type = type
            return this
        }

        fun build(): SkuDetailsParams = SkuDetailsParams(skus, checkNotNull(type) { "setType must be called before build" })
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
