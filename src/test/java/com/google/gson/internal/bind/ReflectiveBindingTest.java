/*
 * Builds ReflectiveTypeAdapterFactory directly rather than through a configured Gson. It checks
 * writing, reading by alternate name, null handling for primitives, duplicate-name rejection and
 * non-object input.
 */
package com.google.gson.internal.bind;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.Excluder;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.lang.reflect.Type;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ReflectiveBindingTest {

    /**
     * One annotated field with an alternate name, and one plain primitive whose initializer value,
     * 7, shows when a read leaves it untouched.
     */
    static class Caller {
        @SerializedName(value = "name", alternate = {"caller_name"})
        String name;
        int calls = 7;
    }

    static class Clash {
        @SerializedName("n")
        String first;
        /**
         * Both fields claim "n", so getBoundFields throws while the adapter is being created,
         * before any JSON is seen.
         */
        @SerializedName("n")
        String second;
    }

    private static <T> TypeAdapter<T> adapter(Class<T> type) {
        ReflectiveTypeAdapterFactory factory = new ReflectiveTypeAdapterFactory(
                new ConstructorConstructor(Collections.<Type, InstanceCreator<?>>emptyMap()),
                FieldNamingPolicy.IDENTITY, Excluder.DEFAULT);
        return factory.create(new Gson(), TypeToken.get(type));
    }

    @Test
    public void bindsAnObjectBothWaysAndReadsAlternateNames() throws Exception {
        TypeAdapter<Caller> adapter = adapter(Caller.class);
        Caller caller = new Caller();
        caller.name = "Asha";
        caller.calls = 3;
        // Members come out in declaration order under the first annotated name; calls keeps its
        // Java name because the naming policy is IDENTITY.
        assertEquals("{\"name\":\"Asha\",\"calls\":3}", adapter.toJson(caller));

        // caller_name binds to the name field as a read-only alternate, and the unknown member is
        // skipped. The JSON null for calls leaves the 7 set when the instance was constructed.
        Caller read = adapter.fromJson("{\"caller_name\":\"Ravi\",\"unknown\":[1],\"calls\":null}");
        assertEquals("Ravi", read.name);
        // a null is not stored into a primitive field
        assertEquals(7, read.calls);
    }

    @Test
    public void rejectsDuplicateNamesAndNonObjects() throws Exception {
        try {
            adapter(Clash.class);
            fail("duplicate names were accepted");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().endsWith("declares multiple JSON fields named n"));
        }
        try {
            // The array is not a JSON null, so an instance is built first; beginObject then throws
            // IllegalStateException, which read wraps.
            adapter(Caller.class).fromJson("[1]");
            fail("an array was read as an object");
        } catch (JsonSyntaxException expected) {
            assertTrue(expected.getCause() instanceof IllegalStateException);
        }
    }
}
