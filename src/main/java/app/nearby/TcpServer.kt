/*
 * Runs a Netty TCP server whose lifetime follows the enabled flag and the open connection count.
 * updateServer stops a running server once it is disabled with no connections left, or starts one
 * when it is enabled and not running; a non-null localAddress marks it as running. Startup probes
 * the stored port, falls back to an OS-chosen port, binds on the local interface address and saves
 * any new port. On failure it tears everything down and schedules a retry.
 */
package app.nearby

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.utils.GdxRuntimeException
import com.badlogic.gdx.utils.Timer
import io.netty.bootstrap.ServerBootstrap
import io.netty.channel.Channel
import io.netty.channel.ChannelOption
import io.netty.channel.EventLoopGroup
import io.netty.channel.nio.NioEventLoopGroup
import io.netty.channel.socket.nio.NioServerSocketChannel
import io.netty.util.concurrent.DefaultThreadFactory
import java.io.IOException
import java.net.InetSocketAddress
import java.net.ServerSocket

class TcpServer(@JvmField val owner: NearbyManager) {
    @JvmField val logTag = "TCPServer_${owner.packageName}"
    private val port = 53428
    private var bossGroup: EventLoopGroup? = null
    private var workerGroup: EventLoopGroup? = null
    private var serverChannel: Channel? = null
    @JvmField var enabled = false
    /**
     * Open connections; while this is above zero the server keeps running even after enabled turns
     * false.
     */
    @JvmField var connectionCount = 0
    @JvmField var localAddress: InetSocketAddress? = null

    fun updateServer() {
        // Stopping needs all three conditions; a disabled server with open connections stays up
        // until a later call sees the count at zero.
        if (localAddress != null && !enabled && connectionCount == 0) {
            Gdx.app.log(logTag, "Local TCP server stopped.")
            localAddress = null
            serverChannel?.close()
            serverChannel = null
            workerGroup?.shutdownGracefully()
            bossGroup?.shutdownGracefully()
            workerGroup = null
            bossGroup = null
        } else if (localAddress == null && enabled) {
            val preferences = owner.settings.getPreferences(owner.packageName)
            var port = preferences.getInteger(this.port, "gsm.multiplayer.tcp.port")
            // Probe the configured port; if it is taken, bind to any free port instead
            var serverSocket: ServerSocket? = null
            try {
                // The probe socket is closed right away in finally; it only tests whether the port
                // can be bound.
                serverSocket = ServerSocket(port)
                serverSocket.reuseAddress = true
            } catch (_: IOException) {
                // Port 0 asks the OS for any free port at bind time.
                port = 0
            } finally {
                try {
                    serverSocket?.close()
                } catch (_: IOException) {
                }
            }
            val bossGroup: EventLoopGroup = NioEventLoopGroup(DefaultThreadFactory("BossGroup"))
            // The boss group accepts connections and the worker group serves the accepted child
            // channels.
            val workerGroup: EventLoopGroup = NioEventLoopGroup(DefaultThreadFactory("WorkerGroup"))
            this.bossGroup = bossGroup
            this.workerGroup = workerGroup
            try {
                val b = ServerBootstrap()
                    .group(bossGroup, workerGroup)
                    .channel(NioServerSocketChannel::class.java)
                    .childHandler(ChannelInitializer(this))
                    .option(ChannelOption.SO_BACKLOG, 128)
                    .childOption(ChannelOption.SO_KEEPALIVE, true)

                val interfaceAddress = NetUtils.findLocalAddress()
                    ?: throw GdxRuntimeException("Failed to get the local address.")
                val bindFuture = b.bind(InetSocketAddress(interfaceAddress, port))
                // sync blocks until the bind finishes and rethrows a bind failure into the catch
                // below.
                val sync = bindFuture.sync()

                val channel = sync.channel()
                val newPort = (channel.localAddress() as InetSocketAddress).port
                val newAddress = InetSocketAddress(interfaceAddress, newPort)
                // Example: the stored port is busy, the probe fails and port becomes 0, the OS
                // assigns say 41000, and 41000 is written back as the new default.
                if (port == 0) {
                    val defaultPort = preferences.getInteger(this.port, "gsm.multiplayer.tcp.port")
                    Gdx.app.log(
                        logTag,
                        "Default port #$defaultPort was in use. Switch to port #${newAddress.port} and defined it as the new default."
                    )
                    preferences.putInteger(newAddress.port, "gsm.multiplayer.tcp.port")
                    preferences.flush()
                }
                Gdx.app.log(logTag, "Local TCP server started.")
                serverChannel = channel
                localAddress = newAddress
            } catch (ex: Exception) {
                // Any startup failure, including a missing local address, closes and nulls
                // whatever was created so the next attempt starts clean.
                Gdx.app.error(logTag, "Exception caught on TCP server startup", ex)
                serverChannel?.close()
                serverChannel = null
                this.workerGroup?.shutdownGracefully()
                this.bossGroup?.shutdownGracefully()
                this.workerGroup = null
                this.bossGroup = null
            }
            // localAddress is still null only when startup failed; a restart task is scheduled
            // half a second later.
            if (localAddress == null) {
                Timer.schedule(ServerRestartTask(this), 0.5f)
            }
        }
    }
}
