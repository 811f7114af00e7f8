/*
 * Bridges a Flutter engine to the LuBanComm connection singleton. The luban_comm method channel
 * sends each call to a handler that checks its arguments, calls LuBanComm, and answers with a JSON
 * string of errcode, message and responseMap built by buildResponse. Three event channels carry
 * incoming connection messages, pass-through pushes and notifications back to Dart, each through a
 * sink field that is set on listen and cleared on cancel. Asynchronous callbacks are posted to the
 * main looper before they touch a Result or a sink, and every reply is guarded by hasPendingResult
 * and recorded with addPendingResult. onAttachedToEngine must run first, since it creates the
 * channels and registers the LuBanComm listeners.
 */
package app.push.flutter

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.annotation.NonNull
import push.PushListener
import app.push.util.CollectionUtils
import app.conn.code.CommandIds
import net.ralvatia.dispatch.MessageListener
import net.beldefen.SendRequest
import com.wellara.luban.comm.api.ConnCallback
import com.wellara.luban.comm.api.LuBanComm
import com.quavatro.ingkee.logger.IKLog
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 把 Flutter 侧的接口调用转发给 LuBanComm，并把收到的消息和推送发回 Flutter
 */
internal class LubanCommPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Assigned in onAttachedToEngine, so any access before attach, including onDetachedFromEngine,
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var channel: MethodChannel
    private var messageChannel: EventChannel? = null
    /**
     * Non-null only while Dart listens on the message stream; while it is null, incoming messages
     * are dropped, not queued.
     */
    private var messageSink: EventChannel.EventSink? = null
    /**
     * Non-null only while Dart listens for pass-through pushes; while it is null, those pushes are
     * dropped.
     */
    private var passthroughSink: EventChannel.EventSink? = null
    /**
     * Unlike the other sinks, assigning this on listen also flushes the notifications cached by
     * InkePushManager.
     */
    private var notificationSink: EventChannel.EventSink? = null

    // 已经回复过的 Result，避免同一个 Result 被重复回复
    private val pendingResults = CopyOnWriteArrayList<WeakReference<MethodChannel.Result?>>()
    /**
     * All Result replies from ConnCallback and all sink emissions are posted here, because Flutter
     * expects channel replies and events on the platform main thread.
     */
    private var mainHandler = Handler(Looper.getMainLooper())

    /**
     * Sets up the method channel and all three event channels; the listeners that the register
     * helpers add to LuBanComm capture this instance.
     */
    override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "luban_comm")
        channel.setMethodCallHandler(this)
        registerMessageChannel(flutterPluginBinding)
        registerEventChannels(flutterPluginBinding)
    }

    /**
     * Turning push off first makes any already-posted handleNotification runnable skip forwarding.
     * Nulling the sinks makes later posted messages find no sink.
     */
    override fun onDetachedFromEngine(@NonNull binding: FlutterPluginBinding) {
        InkePushManager.getInstance().isEnabled = false

        channel.setMethodCallHandler(null)
        messageSink = null
        notificationSink = null
        passthroughSink = null
    }

    /**
     * Names that are not listed get notImplemented. "config" maps to enablePush and does not set
     * any configuration.
     */
    override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: MethodChannel.Result) {
        when (call.method) {
            "start" -> start2(call, result)
            "subscribe" -> subscribe2(call, result)
            "unsubscribe" -> unsubscribe2(call, result)
            "stop" -> stop2(call, result)
            "config" -> enablePush(call, result)
            "refreshConfigUrl" -> refreshConfigUrl2(call, result)
            "isAvailable" -> isAvailable(call, result)
            "sendMessage" -> sendMessage(call, result)
            "refreshAtomInfo" -> refreshAtomInfo2(call, result)
            "syncHistory" -> syncHistory(call, result)
            else -> result.notImplemented()
        }
    }

    /**
     * The order is checked first for missing arguments, then for a missing or non-numeric uid.
     * Each rejection is posted like the success path, so every reply from start goes through the
     * main handler.
     */
    private fun start2(call: MethodCall, result: MethodChannel.Result) {
        if (call.arguments == null) {
            mainHandler.post(object : Runnable {
                override fun run() {
                    if (!hasPendingResult(result)) {
                        val jsonObject = buildResponse(-1, "参数不能为空", null)
                        result.success(jsonObject.toString())
                        addPendingResult(result)
                    }
                }
            })
            return
        }
        // toLongOrNull turns a missing uid, an empty string or text such as "12a" into null, which
        // is rejected; "42" becomes 42L.
        val uid = call.argument<String>("uid")?.toLongOrNull()
        if (uid == null) {
            mainHandler.post(object : Runnable {
                override fun run() {
                    if (!hasPendingResult(result)) {
                        val jsonObject = buildResponse(-1, "uid 不合法", null)
                        result.success(jsonObject.toString())
                        addPendingResult(result)
                    }
                }
            })
            return
        }
        // The callback may arrive on any thread. The hasPendingResult check inside the posted
        // runnable drops a second onResponse for the same call.
        LuBanComm.getInstance().start(uid, object : ConnCallback {
            override fun onResponse(errcode: Int, message: String?, responseMap: JSONObject?) {
                mainHandler.post(object : Runnable {
                    override fun run() {
                        if (!hasPendingResult(result)) {
                            val jsonObject = buildResponse(errcode, message, responseMap)
                            result.success(jsonObject.toString())
                            addPendingResult(result)
                        }
                    }
                })
            }
        })
    }

    private fun stop2(call: MethodCall, result: MethodChannel.Result) {
        // Defaults to false when the arguments or the unbindpush key are absent. A present value
        // must be a Boolean for the cast to succeed.
        var unbindpush = false
        if (call.arguments != null && call.argument<Any?>("unbindpush") != null) {
            unbindpush = call.argument<Any?>("unbindpush") as Boolean
        }
        LuBanComm.getInstance().stop(unbindpush, object : ConnCallback {
            override fun onResponse(errcode: Int, message: String?, responseMap: JSONObject?) {
                mainHandler.post(object : Runnable {
                    override fun run() {
                        if (!hasPendingResult(result)) {
                            val jsonObject = buildResponse(errcode, message, responseMap)
                            result.success(jsonObject.toString())
                            addPendingResult(result)
                        }
                    }
                })
            }
        })
    }

    /**
     * Unlike start2, the validation replies here are sent at once on the calling thread, and only
     * the LuBanComm callback is posted.
     */
    private fun subscribe2(call: MethodCall, result: MethodChannel.Result) {
        // Exceptions thrown while checking or subscribing are logged and answered with errcode -1.
        try {
            if (call.arguments == null) {
                if (!hasPendingResult(result)) {
                    // Marking before replying means that if success throws, the catch below sees
                    // the Result as answered and does not reply again.
                    addPendingResult(result)
                    val jsonObject = buildResponse(-1, "参数不能为空", null)
                    result.success(jsonObject.toString())
                }
                return
            }
            val id = call.argument<String>("subscribeId")
            // TextUtils.isEmpty rejects both a missing key and an empty string, so null and "" get
            // the same -1 reply.
            if (TextUtils.isEmpty(id)) {
                if (!hasPendingResult(result)) {
                    addPendingResult(result)
                    val jsonObject = buildResponse(-1, "subscribeId 不合法", null)
                    result.success(jsonObject.toString())
                }
                return
            }
            LuBanComm.getInstance().subscribe(id, object : ConnCallback {
                override fun onResponse(errcode: Int, message: String?, responseMap: JSONObject?) {
                    mainHandler.post(object : Runnable {
                        override fun run() {
                            if (!hasPendingResult(result)) {
                                addPendingResult(result)
                                val jsonObject = buildResponse(errcode, message, responseMap)
                                result.success(jsonObject.toString())
                            }
                        }
                    })
                }
            })
        } catch (e: Exception) {
            IKLog.e("LubanCommPlugin-subscribe", e)
            if (!hasPendingResult(result)) {
                addPendingResult(result)
                result.success(buildResponse(-1, e.message, null).toString())
            }
        }
    }

    /**
     * Uses the same validation and reply shape as subscribe2 but has no try/catch, so an exception
     * from LuBanComm.unsubscribe is not turned into an errcode -1 reply here.
     */
    private fun unsubscribe2(call: MethodCall, result: MethodChannel.Result) {
        if (call.arguments == null) {
            if (!hasPendingResult(result)) {
                addPendingResult(result)
                val jsonObject = buildResponse(-1, "参数不能为空", null)
                result.success(jsonObject.toString())
            }
            return
        }
        val id = call.argument<String>("subscribeId")
        if (TextUtils.isEmpty(id)) {
            if (!hasPendingResult(result)) {
                addPendingResult(result)
                val jsonObject = buildResponse(-1, "subscribeId 不合法", null)
                result.success(jsonObject.toString())
            }
            return
        }
        LuBanComm.getInstance().unsubscribe(id, object : ConnCallback {
            override fun onResponse(errcode: Int, message: String?, responseMap: JSONObject?) {
                mainHandler.post(object : Runnable {
                    override fun run() {
                        if (!hasPendingResult(result)) {
                            addPendingResult(result)
                            val jsonObject = buildResponse(errcode, message, responseMap)
                            result.success(jsonObject.toString())
                        }
                    }
                })
            }
        })
    }

    /**
     * Checks subscribeId the same way as subscribe2 and relays the single response of
     * syncHistoryMsg as a JSON string.
     */
    private fun syncHistory(call: MethodCall, result: MethodChannel.Result) {
        if (call.arguments == null) {
            if (!hasPendingResult(result)) {
                addPendingResult(result)
                val jsonObject = buildResponse(-1, "参数不能为空", null)
                result.success(jsonObject.toString())
            }
            return
        }
        val id = call.argument<String>("subscribeId")
        if (TextUtils.isEmpty(id)) {
            if (!hasPendingResult(result)) {
                addPendingResult(result)
                val jsonObject = buildResponse(-1, "subscribeId 不合法", null)
                result.success(jsonObject.toString())
            }
            return
        }
        LuBanComm.getInstance().syncHistoryMsg(id, object : ConnCallback {
            override fun onResponse(errcode: Int, message: String?, responseMap: JSONObject?) {
                mainHandler.post(object : Runnable {
                    override fun run() {
                        if (!hasPendingResult(result)) {
                            addPendingResult(result)
                            val jsonObject = buildResponse(errcode, message, responseMap)
                            result.success(jsonObject.toString())
                        }
                    }
                })
            }
        })
    }

    /**
     * The only handler that answers missing arguments with result.error instead of a JSON success
     * string, so Dart sees a PlatformException with code "-1".
     */
    private fun sendMessage(call: MethodCall, result: MethodChannel.Result) {
        if (call.arguments == null) {
            result.error("-1", "参数为空", null)
            return
        }
        val messageMap = call.argument<Map<String, Any?>>("messageMap")
        // Every entry of messageMap becomes a field of the request body sent with
        // CommandIds.SEND_MSG.
        val jsonObject = JSONObject(messageMap)
        // Retries 3, timeout 5 and priority 1 are handed to SendRequest as given. The units of
        // these values are defined there.
        val request = SendRequest.newBuilder(CommandIds.SEND_MSG, jsonObject).apply {
            setRetries(3)
            setTimeout(5)
            setPriority(1)
            setCallback(object : ConnCallback {
                override fun onResponse(errcode: Int, message: String?, responseMap: JSONObject?) {
                    // On success the connection's message is replaced by an empty string. For
                    // example, errcode 0 with message "ok" replies
                    // {"errcode":0,"message":"","responseMap":...}. On failure, the errcode and
                    // message are passed through unchanged.
                    if (errcode == 0) {
                        mainHandler.post(object : Runnable {
                            override fun run() {
                                if (!hasPendingResult(result)) {
                                    val response = buildResponse(0, "", responseMap)
                                    result.success(response.toString())
                                    addPendingResult(result)
                                }
                            }
                        })
                    } else {
                        mainHandler.post(object : Runnable {
                            override fun run() {
                                if (!hasPendingResult(result)) {
                                    addPendingResult(result)
                                    val response = buildResponse(errcode, message, responseMap)
                                    result.success(response.toString())
                                }
                            }
                        })
                    }
                }
            })
        }.build()
        // send returns before any response arrives, so the reply to Dart comes only from
        // onResponse.
        LuBanComm.getInstance().send(request)
    }

    /**
     * Replies with a bare Boolean rather than the JSON string. It sends false for missing
     * arguments or an empty configUrl, and true once refreshConfigUrl has been called. true only
     * reports that the call was made.
     */
    private fun refreshConfigUrl2(call: MethodCall, result: MethodChannel.Result) {
        if (call.arguments == null) {
            if (!hasPendingResult(result)) {
                result.success(false)
                addPendingResult(result)
            }
            return
        }
        val configUrl = call.argument<String>("configUrl")
        if (TextUtils.isEmpty(configUrl)) {
            if (!hasPendingResult(result)) {
                result.success(false)
                addPendingResult(result)
            }
            return
        }
        LuBanComm.getInstance().refreshConfigUrl(configUrl)
        if (!hasPendingResult(result)) {
            result.success(true)
            addPendingResult(result)
        }
    }

    /**
     * 刷新原子能力信息
     *
     */
    private fun refreshAtomInfo2(call: MethodCall, result: MethodChannel.Result) {
        // The empty-string reply is sent right after refreshAtomInfo returns, without waiting for
        // any outcome.
        LuBanComm.getInstance().refreshAtomInfo()
        if (!hasPendingResult(result)) {
            addPendingResult(result)
            result.success("")
        }
    }

    /**
     * Sets the flag that handleNotification checks before forwarding to the notification sink. The
     * flag stays on until onDetachedFromEngine clears it.
     */
    private fun enablePush(call: MethodCall, result: MethodChannel.Result) {
        InkePushManager.getInstance().isEnabled = true
        if (!hasPendingResult(result)) {
            addPendingResult(result)
            result.success("")
        }
    }

    /**
     * Replies with LuBanComm's isAvailable value, read at once on the calling thread.
     */
    private fun isAvailable(call: MethodCall, result: MethodChannel.Result) {
        if (!hasPendingResult(result)) {
            result.success(LuBanComm.getInstance().isAvailable)
            addPendingResult(result)
        }
    }

    /**
     * Weak references let a Result be collected after its reply, while the list keeps each wrapper
     * entry.
     */
    private fun addPendingResult(result: MethodChannel.Result?) {
        pendingResults.add(WeakReference<MethodChannel.Result?>(result))
    }

    /**
     * Scans every entry with ==. An entry whose Result was collected yields null and never matches
     * a non-null result. The whole list is walked each time, because entries are only ever added.
     */
    private fun hasPendingResult(result: MethodChannel.Result?): Boolean {
        var contains = false

        for (wrf in pendingResults) {
            val item = wrf.get()
            if (result == item) {
                contains = true
            }
        }
        return contains
    }

    /**
     * With org.json, put with a null value removes the key, so a null message or responseMap is
     * absent from the output. For example, (-1, "uid 不合法", null) gives
     * {"errcode":-1,"message":"uid 不合法"}.
     */
    private fun buildResponse(
        errcode: Int?,
        message: String?,
        responseMap: JSONObject?
    ): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("errcode", errcode)
        jsonObject.put("message", message)
        jsonObject.put("responseMap", responseMap)
        return jsonObject
    }

    /**
     * Adds a message listener to LuBanComm on each attach. Incoming messages are posted to the
     * main thread and sent as JSON text only while Dart is listening.
     */
    private fun registerMessageChannel(@NonNull binding: FlutterPluginBinding) {
        messageChannel = EventChannel(
            binding.binaryMessenger,
            "inke_connection_receive_message_channel"
        )
        if (messageChannel != null) {
            messageChannel!!.setStreamHandler(object : EventChannel.StreamHandler {
                override fun onListen(o: Any?, eventSink: EventChannel.EventSink) {
                    messageSink = eventSink
                }

                override fun onCancel(o: Any?) {
                    messageSink = null
                }
            })
            LuBanComm.getInstance().addMsgListener(object : MessageListener {
                override fun onMessage(msg: JSONObject) {
                    mainHandler.post(object : Runnable {
                        override fun run() {
                            // The sink is read inside the posted runnable, so a cancel that lands
                            // between onMessage and run drops that message.
                            if (messageSink != null) {
                                messageSink!!.success(msg.toString())
                            }
                        }
                    })
                }
            })
        }
    }

    private fun registerEventChannels(@NonNull binding: FlutterPluginBinding) {
        // passthrough
        EventChannel(binding.binaryMessenger, "inke_push_channel_passthrough")
            .setStreamHandler(object : EventChannel.StreamHandler {
                override fun onListen(o: Any?, eventSink: EventSink) {
                    passthroughSink = eventSink
                }

                override fun onCancel(o: Any?) {
                    passthroughSink = null
                }
            })

        // notification
        EventChannel(binding.binaryMessenger, "inke_push_channel_notification")
            .setStreamHandler(object : EventChannel.StreamHandler {
                override fun onListen(o: Any?, eventSink: EventSink) {
                    notificationSink = eventSink

                    // 把缓存的消息发送出去
                    val list = InkePushManager.getInstance().getPendingMessages()
                    // With nothing cached, the method returns before touching isEnabled, so the
                    // flag keeps whatever value it had.
                    if (CollectionUtils.isEmpty(list)) return
                    // A non-empty cache turns notification forwarding on, just as a "config" call
                    // would.
                    InkePushManager.getInstance().isEnabled = true
                    for (jsonObject in list) {
                        if (notificationSink != null) {
                            notificationSink!!.success(jsonObject.toString())
                            list.remove(jsonObject)
                        }
                    }
                }

                override fun onCancel(o: Any?) {
                    notificationSink = null
                }
            })

        LuBanComm.getInstance().registerPushListener(object : PushListener {
            // Pass-through pushes are gated only by whether the passthrough stream is listened to,
            // not by isEnabled. context and type are not used.
            override fun onPassThrough(context: Context, type: Int, msg: JSONObject) {
                mainHandler.post(object : Runnable {
                    override fun run() {
                        if (passthroughSink != null) {
                            passthroughSink!!.success(msg.toString())
                        }
                    }
                })
            }

            // Forwarding needs both isEnabled and a listening sink at the moment the posted
            // runnable runs. The false return happens at once, before that runnable executes.
            override fun handleNotification(context: Context, type: Int, msg: JSONObject): Boolean {
                mainHandler.post(object : Runnable {
                    override fun run() {
                        if (InkePushManager.getInstance().isEnabled && notificationSink != null) {
                            notificationSink!!.success(msg.toString())
                        }
                    }
                })
                return false
            }

            // Link clicks are not forwarded to Flutter.
            override fun onLinkClick(context: Context, type: Int, link: String) {}
        })
    }

    companion object
}
