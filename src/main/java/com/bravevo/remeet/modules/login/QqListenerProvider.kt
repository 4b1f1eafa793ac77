/*
 * A function that returns a new QqListener bound to its LoginActivity on every call.
 */
package com.bravevo.remeet.modules.login

class QqListenerProvider(val activity: LoginActivity) : Function0<QqListener> {
    override fun invoke(): QqListener {
        return QqListener(this)
    }

}
