/*
 * Stand-in for the video source the network-test SDK's video test plays (its CDN, not reachable
 * here): an HTTP server on 127.0.0.1 serving one small progressive MP4 at /video.mp4, which it
 * writes itself: an H.264 (baseline) track of 16x16 grey frames, each an IDR picture of one I_PCM
 * macroblock, moov before mdat. Byte ranges ("Range: bytes=a-b") are answered with 206, as a CDN
 * does. The app's manifest meta-data com.welnevo.sdk.VideoSourceUrl points the SDK at this
 * server's default port (`VideoSourceServer [port]` runs it).
 */
package com.welnevo.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress

class VideoSourceServer(port: Int = DEFAULT_PORT, val video: ByteArray = mp4(FRAMES, FPS)) {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** The URL of the video, as the SDK's video source setting names it. */
    val videoUrl: String get() = "http://127.0.0.1:${server.address.port}$PATH"

    init {
        server.createContext(PATH) { serve(it) }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun serve(exchange: HttpExchange) {
        // Only the single forms bytes=a- and bytes=a-b match, so a suffix range such as
        // bytes=-500, or a list of ranges, gets the whole video with 200, where RFC 7233 lets a
        // server send just the ranges asked for.
        val range = exchange.requestHeaders.getFirst("Range")?.let { RANGE.matchEntire(it.trim()) }
        val first = range?.groupValues?.get(1)?.toInt() ?: 0
        val last = range?.groupValues?.get(2)?.takeIf { it.isNotEmpty() }?.toInt()?.coerceAtMost(video.size - 1)
            ?: (video.size - 1)
        exchange.responseHeaders.add("Content-Type", "video/mp4")
        exchange.responseHeaders.add("Accept-Ranges", "bytes")
        // A range whose end is below its start, such as bytes=5-2, gets 416 here, while RFC 7233
        // has a server ignore such a Range header and send the whole video.
        if (first >= video.size || first > last) {
            exchange.responseHeaders.add("Content-Range", "bytes */${video.size}")
            exchange.sendResponseHeaders(416, -1)
            exchange.close()
            return
        }
        if (range != null) exchange.responseHeaders.add("Content-Range", "bytes $first-$last/${video.size}")
        exchange.sendResponseHeaders(if (range != null) 206 else 200, (last - first + 1).toLong())
        exchange.responseBody.use { it.write(video, first, last - first + 1) }
    }

    /** Writes H.264 bits: fixed-width fields, Exp-Golomb codes, trailing bits. */
    private class Bits {
        private val out = ByteArrayOutputStream()
        private var current = 0
        private var count = 0

        fun u(width: Int, value: Int) = apply {
            for (i in width - 1 downTo 0) {
                current = (current shl 1) or ((value shr i) and 1)
                if (++count == 8) { out.write(current); current = 0; count = 0 }
            }
        }

        fun ue(value: Int) = apply {
            val width = 32 - Integer.numberOfLeadingZeros(value + 1)
            u(width - 1, 0).u(width, value + 1)
        }

        fun se(value: Int) = ue(if (value > 0) 2 * value - 1 else -2 * value)

        fun align() = apply { while (count != 0) u(1, 0) }

        fun bytes(data: ByteArray) = apply { out.write(data) }

        /** rbsp_trailing_bits, then the NAL unit's bytes with emulation prevention. */
        fun nal(header: Int): ByteArray {
            u(1, 1).align()
            val escaped = ByteArrayOutputStream().apply { write(header) }
            var zeros = 0
            for (b in out.toByteArray()) {
                val value = b.toInt() and 0xFF
                if (zeros >= 2 && value <= 3) { escaped.write(3); zeros = 0 }
                escaped.write(value)
                zeros = if (value == 0) zeros + 1 else 0
            }
            return escaped.toByteArray()
        }
    }

    companion object {
        const val DEFAULT_PORT = 8792
        const val PATH = "/video.mp4"
        const val FRAMES = 30
        const val FPS = 15
        private const val SIZE = 16
        private const val TIMESCALE = 15_360
        private val RANGE = Regex("bytes=(\\d+)-(\\d*)")

        /** Baseline profile, level 1.0, one 16x16 macroblock, picture order by decoding order. */
        private val SPS = Bits().u(8, 66).u(8, 0xC0).u(8, 10).ue(0).ue(0).ue(2).ue(1).u(1, 0)
            .ue(SIZE / 16 - 1).ue(SIZE / 16 - 1).u(1, 1).u(1, 1).u(1, 0).u(1, 0).nal(0x67)

        private val PPS = Bits().ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0)
            .se(0).se(0).se(0).u(1, 0).u(1, 0).u(1, 0).nal(0x68)

        /** An IDR picture: one I slice whose one macroblock is I_PCM (mid grey, 4:2:0). */
        private fun idrFrame(idrPicId: Int) = Bits().ue(0).ue(7).ue(0).u(4, 0).ue(idrPicId).u(1, 0).u(1, 0).se(0)
            .ue(25).align().bytes(ByteArray(SIZE * SIZE * 3 / 2) { 0x80.toByte() }).nal(0x65)

        private fun box(type: String, vararg parts: ByteArray): ByteArray {
            val body = parts.fold(ByteArray(0)) { all, part -> all + part }
            return ByteArrayOutputStream().also { bytes ->
                DataOutputStream(bytes).run { writeInt(8 + body.size); writeBytes(type); write(body) }
            }.toByteArray()
        }

        private fun data(write: DataOutputStream.() -> Unit) =
            ByteArrayOutputStream().also { DataOutputStream(it).write() }.toByteArray()

        private fun DataOutputStream.matrix() = intArrayOf(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000).forEach { writeInt(it) }

        /** A progressive MP4 of [frames] frames at [fps] frames a second. */
        fun mp4(frames: Int, fps: Int): ByteArray {
            val samples = (0 until frames).map { i -> idrFrame(i % 2).let { data { writeInt(it.size); write(it) } } }
            val duration = TIMESCALE / fps * frames
            val ftyp = box("ftyp", data { writeBytes("isom"); writeInt(0x200); writeBytes("isomiso2avc1mp41") })
            fun moov(mdatOffset: Int) = box(
                "moov",
                box("mvhd", data {
                    writeInt(0); writeInt(0); writeInt(0); writeInt(TIMESCALE); writeInt(duration)
                    writeInt(0x10000); writeShort(0x100); write(ByteArray(10)); matrix(); write(ByteArray(24)); writeInt(2)
                }),
                box(
                    "trak",
                    box("tkhd", data {
                        writeInt(3); writeInt(0); writeInt(0); writeInt(1); writeInt(0); writeInt(duration)
                        write(ByteArray(16)); matrix(); writeInt(SIZE shl 16); writeInt(SIZE shl 16)
                    }),
                    box(
                        "mdia",
                        box("mdhd", data {
                            writeInt(0); writeInt(0); writeInt(0); writeInt(TIMESCALE); writeInt(duration)
                            writeShort(0x55C4); writeShort(0)
                        }),
                        box("hdlr", data { writeInt(0); writeInt(0); writeBytes("vide"); write(ByteArray(12)); writeBytes("VideoHandler\u0000") }),
                        box(
                            "minf",
                            box("vmhd", data { writeInt(1); write(ByteArray(8)) }),
                            box("dinf", box("dref", data { writeInt(0); writeInt(1) }, box("url ", data { writeInt(1) }))),
                            box(
                                "stbl",
                                box("stsd", data { writeInt(0); writeInt(1) }, box(
                                    "avc1",
                                    data {
                                        write(ByteArray(6)); writeShort(1); write(ByteArray(16)); writeShort(SIZE); writeShort(SIZE)
                                        writeInt(0x480000); writeInt(0x480000); writeInt(0); writeShort(1); write(ByteArray(32))
                                        writeShort(0x18); writeShort(-1)
                                    },
                                    box("avcC", data {
                                        writeByte(1); write(SPS, 1, 3); writeByte(0xFF); writeByte(0xE1)
                                        writeShort(SPS.size); write(SPS); writeByte(1); writeShort(PPS.size); write(PPS)
                                    }),
                                )),
                                box("stts", data { writeInt(0); writeInt(1); writeInt(frames); writeInt(TIMESCALE / fps) }),
                                box("stsc", data { writeInt(0); writeInt(1); writeInt(1); writeInt(frames); writeInt(1) }),
                                box("stsz", data { writeInt(0); writeInt(0); writeInt(frames); samples.forEach { writeInt(it.size) } }),
                                box("stco", data { writeInt(0); writeInt(1); writeInt(mdatOffset) }),
                            ),
                        ),
                    ),
                ),
            )
            val mdatOffset = ftyp.size + moov(0).size + 8
            return ftyp + moov(mdatOffset) + box("mdat", *samples.toTypedArray())
        }

        /** Runs the server: VideoSourceServer [port] */
        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.getOrNull(0)?.toInt() ?: DEFAULT_PORT
            println("Video source stand-in on " + VideoSourceServer(port).start().videoUrl)
        }
    }
}
