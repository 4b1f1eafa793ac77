// Stand-in for the Remeet server: starts it alone on the port given as argument (default 8080).
package remeet.server

fun main(args: Array<String>) {
    println(Server.start(args.firstOrNull()?.toInt() ?: 8080))
    Thread.currentThread().join()
}
