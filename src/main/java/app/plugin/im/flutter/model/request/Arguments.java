package app.plugin.im.flutter.model.request;

import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.newimcomponent.api.flutter.NwFlutterContentWrapper;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.api.model.NWImSimpleUserEntity;
import com.obronix.common.nvwa_im.entity.NWChatMessageEntityForFlutter;

import im.util.IdConverter;

import io.flutter.plugin.common.MethodCall;

/**
 * Reads the IM call arguments that several requests share. Dart sends users as maps with uid,
 * nick and portrait, a message as the map the app sent it in, and custom content as a map.
 */
final class Arguments {

    private Arguments() {
    }

    static long targetId(MethodCall call) {
        // Dart ints arrive as Integer or Long depending on their size, so they are read through
        // IdConverter.
        return IdConverter.toLong(call.argument("target_id"));
    }

    static int intArgument(MethodCall call, String key) {
        // The narrowing cast keeps only the low 32 bits: 4294967297 becomes 1.
        return (int) IdConverter.toLong(call.argument(key));
    }

    static NWImSimpleUserEntity user(MethodCall call, String key) {
        Object user = call.argument(key);
        // Gson turns the argument map into JSON and back into the entity. An absent key gives
        // null.
        return user == null ? null : NwGson.get().fromJson(NwGson.get().toJson(user), NWImSimpleUserEntity.class);
    }

    /** The content Dart gives for a type it registered: the wrapper carries the map as it is. */
    static NwFlutterContentWrapper content(MethodCall call) {
        NwFlutterContentWrapper content = new NwFlutterContentWrapper();
        content.realDataContent = call.argument("content");
        return content;
    }

    static NWChatMessageEntityForFlutter message(MethodCall call) {
        // The cast to Object selects Gson's toJson(Object) overload instead of letting the generic
        // argument be inferred as a JsonElement.
        return NWChatMessageEntity.fromJson(NwGson.get().toJson((Object) call.argument("message")), NWChatMessageEntityForFlutter.class);
    }
}
