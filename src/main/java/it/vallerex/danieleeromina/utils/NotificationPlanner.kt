/*
 * Offers plan() on the companion object, and calling it returns immediately with no effect.
 */
package it.vallerex.danieleeromina.utils

public class NotificationPlanner {
    companion object {
        public fun plan() {
        }
    }
}
