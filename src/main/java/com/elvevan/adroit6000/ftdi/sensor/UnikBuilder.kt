/*
 * Bundles a UnikSensor with its Context and IDriverAdapter, which are gathered through the nested
 * Builder's chained setters and copied in by the init block. unikSensor() creates the sensor from
 * the context and adapter already set, so context() and driverAdapter() must be called before it.
 */
package com.elvevan.adroit6000.ftdi.sensor

import android.content.Context
import com.elvevan.adroit6000.ftdi.driver.IDriverAdapter
import com.elvevan.adroit6000.ftdi.sensor.impl.UnikSensor

/**
 * {@hide For Internal use only}
 *
 *
 * Class responsible for hiding the implementation details of creating a <code>UnikSensor</code> object.
 *
 */
class UnikBuilder private constructor(builder: Builder) {
    var unikSensor: UnikSensor
    var context: Context

    private val iDriverAdapter: IDriverAdapter
    class Builder {
        lateinit var context: Context
            private set
        lateinit var unikSensor: UnikSensor
            private set
        lateinit var driverAdapter: IDriverAdapter
            private set
        fun context(context: Context): Builder {
            this.context = context
            return this
        }

        fun unikSensor(): Builder {
            // Reading an unset lateinit property here throws UninitializedPropertyAccessException.
            unikSensor = UnikSensor(context, driverAdapter)
            return this
        }

        fun driverAdapter(driverAdapter: IDriverAdapter): Builder {
            this.driverAdapter = driverAdapter
            return this
        }

        /**
         * The init block reads all three lateinit properties, so build() throws the same way if
         * any of them is unset.
         */
        fun build(): UnikBuilder {
            return UnikBuilder(this)
        }

    }

    init {
        context = builder.context
        unikSensor = builder.unikSensor
        iDriverAdapter = builder.driverAdapter
    }
}
