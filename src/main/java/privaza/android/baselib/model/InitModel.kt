/*
 * Maps the stored app config JSON onto nested Gson classes, following app, dependency_json, ecomm,
 * settings, global and default_attributes down to the line-item and order attribute objects. Every
 * level is nullable and exposed only through a getter. Reading the attributes therefore takes a
 * null-safe chain of getters, each returning null when its key is absent.
 */
package privaza.android.baselib.model

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/**
 * The stored app config JSON as parsed by Gson, down to the default cart attributes.
 */
class InitModel {
    @SerializedName("error")
    var error: Int? = null

    @SerializedName("app")
    private var app: App? = null

    fun getApp(): App? = app

    class App {
        @SerializedName("dependency_json")
        private var dependencyJSON: DependencyJSON? = null

        fun getDependencyJSON(): DependencyJSON? = dependencyJSON
    }

    class DependencyJSON {
        @SerializedName("ecomm")
        private var eComm: EComm? = null

        fun getEComm(): EComm? = eComm
    }

    class EComm {
        @SerializedName("settings")
        private var settings: Settings? = null

        fun getSettings(): Settings? = settings
    }

    class Settings {
        @SerializedName("global")
        private var global: Global? = null

        fun getGlobal(): Global? = global
    }

    class Global {
        @SerializedName("default_attributes")
        private var defaultAttribute: DefaultAttribute? = null

        fun getDefaultAttribute(): DefaultAttribute? = defaultAttribute
    }

    class DefaultAttribute {
        @SerializedName("lineitem_attributes")
        private var lineItemAttributes: JsonObject? = null

        @SerializedName("order_attributes")
        private var orderAttributes: JsonObject? = null

        fun getLineItemAttributes(): JsonObject? = lineItemAttributes

        fun getOrderAttributes(): JsonObject? = orderAttributes
    }
}
