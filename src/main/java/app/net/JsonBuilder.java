/*
 * Builds org.json objects by handing each builder to a lambda that fills it, including child
 * objects attached under a key.
 */
package app.net;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import lombok.SneakyThrows;

import org.json.JSONObject;

public final class JsonBuilder extends JSONObject {
    public JsonBuilder() {
    }

    public JsonBuilder(Function1<? super JsonBuilder, Unit> builder) {
        builder.invoke(this);
    }

    /**
     * SneakyThrows lets the checked JSONException from put escape without a throws clause; the
     * child is fully filled before it is attached.
     */
    @SneakyThrows
    public final void putNested(Function1<? super JsonBuilder, Unit> builder, String key) {
        JsonBuilder jsonBuilder = new JsonBuilder();
        builder.invoke(jsonBuilder);
        put(key, (Object) jsonBuilder);
    }
}
