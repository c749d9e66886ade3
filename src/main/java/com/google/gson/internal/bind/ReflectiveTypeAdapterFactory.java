/*
 * Builds Gson adapters that turn ordinary objects into JSON objects and back by reflecting over
 * their declared fields. create gets an instantiation strategy from the ConstructorConstructor and
 * calls getBoundFields. getBoundFields walks the class and its superclasses, filters each field
 * through the Excluder, names it with getFieldNames and wraps it in a BoundField that carries its
 * own field adapter. Adapter uses the resulting name-to-BoundField map in both directions: write
 * goes through it in insertion order, and read looks each incoming JSON name up in it. The map is
 * built once when create runs, so names and exclusions are fixed for that adapter.
 */
package com.google.gson.internal.bind;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.Excluder;
import com.google.gson.internal.ObjectConstructor;
import com.google.gson.internal.Primitives;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/** Gson's reflective object adapters; it comes before the gson jar, so Gson uses this copy. */
public final class ReflectiveTypeAdapterFactory
  implements TypeAdapterFactory
{
  /**
   * a, b_3 and c hold the constructor source, naming strategy and exclusion rules given at
   * construction; they are final and never replaced.
   */
  private final ConstructorConstructor a;
  private final FieldNamingStrategy b_3;
  private final Excluder c;
  
  public ReflectiveTypeAdapterFactory(ConstructorConstructor constructorConstructor, FieldNamingStrategy fieldNamingStrategy, Excluder excluder)
  {
    this.a = constructorConstructor;
    this.b_3 = fieldNamingStrategy;
    this.c = excluder;
  }
  
  @Override
  public <T> TypeAdapter<T> create(final Gson context, final TypeToken<T> type)
  {
    Class<Object> objectClass = Object.class;
    Class<? super T> raw = type.getRawType();
    // Object.class is not assignable from primitive classes such as int.class, so those get null
    // here and are left to other factories.
    if (!objectClass.isAssignableFrom(raw)) {
      return null;
    }
    ObjectConstructor<T> constructor = this.a.get(type);
    // Bound fields are computed now, once per adapter, and building them also fetches each field's
    // adapter from the context.
    return new Adapter<>(constructor, getBoundFields(context, type, raw));
  }
  
  public boolean includeField(Field field, boolean serialize)
  {
    return includeField(field, serialize, this.c);
  }
  
  static boolean includeField(Field field, boolean serialize, Excluder excluder)
  {
    // A field takes part in a direction only if neither its declared type's class nor the field
    // itself is excluded for that direction; each direction is checked on its own, so a field can
    // be write-only or read-only.
    return (!excluder.excludeClass(field.getType(), serialize)) && (!excluder.excludeField(field, serialize));
  }
  
  private List<String> getFieldNames(Field field)
  {
    return getFieldNames(this.b_3, field);
  }
  
  static List<String> getFieldNames(FieldNamingStrategy fieldNamingPolicy, Field field)
  {
    // Without SerializedName the strategy's translation is the only name; with it, the annotation
    // value comes first and the alternates follow in declared order, and getBoundFields relies on
    // index 0 being the name used for writing.
    SerializedName annotation = field.getAnnotation(SerializedName.class);
    List<String> fieldNames = new LinkedList<>();
    if (annotation == null) {
      fieldNames.add(fieldNamingPolicy.translateName(field));
    } else { 
      fieldNames.add(annotation.value());
      for (String alternate : annotation.alternate()) {
        fieldNames.add(alternate);
      }
    }
    return fieldNames;
  }
  
  private BoundField createBoundField(final Gson context, final Field field, final String name, final TypeToken<?> fieldType, boolean serialize, final boolean deserialize)
  {
    // Computed once, so read can tell that a JSON null must not be stored into a primitive field.
    final boolean isPrimitive = Primitives.isPrimitive(fieldType.getRawType());
    return new BoundField(name, serialize, deserialize)
    {
      // Initialised when the BoundField is built, so the field's adapter is resolved at factory
      // time rather than per value.
      final TypeAdapter<?> a = getFieldAdapter(context, field, fieldType);
      
      @Override
      void write(JsonWriter writer, Object value)
        throws IOException, IllegalAccessException
      {
        Object fieldValue = field.get(value);
        // A new wrapper around the field adapter is built on every write, with the field's
        // resolved declared type as its reference.
        new TypeAdapterRuntimeTypeWrapper(context, this.a, fieldType.getType()).write(writer, fieldValue);
      }
      
      @Override
      void read(JsonReader reader, Object value)
        throws IOException, IllegalAccessException
      {
        Object fieldValue = this.a.read(reader);
        // Field.set with null on a primitive field throws IllegalArgumentException, so a JSON null
        // read for an int field leaves the constructed default, such as 0, in place; non-primitive
        // fields do receive null.
        if ((fieldValue != null) || (!isPrimitive)) {
          field.set(value, fieldValue);
        }
      }
      
      @Override
      public boolean writeField(Object value)
        throws IllegalAccessException
      {
        // a field holding its own owner is not written
        return (this.h) && (field.get(value) != value);
      }
    };
  }
  
  /**
   * The adapter named by the JsonAdapter annotation wins when non-null; otherwise the context
   * supplies the adapter for the field type.
   */
  private TypeAdapter<?> getFieldAdapter(Gson context, Field field, TypeToken<?> type)
  {
    JsonAdapter annotation = field.getAnnotation(JsonAdapter.class);
    TypeAdapter adapter;
    if (annotation != null)
    {
      adapter = JsonAdapterAnnotationTypeAdapterFactory.getTypeAdapter(this.a, context, type, annotation);
      if (adapter != null) {
        return adapter;
      }
    }
    return context.getAdapter(type);
  }
  
  private Map<String, BoundField> getBoundFields(Gson context, TypeToken<?> type, Class<?> raw)
  {
    Map<String, BoundField> result = new LinkedHashMap<>();
    if (raw.isInterface()) {
      return result;
    }
    Type declaredType = type.getType();
    // Moves up one superclass per pass and stops at Object; a subclass's fields enter the map
    // before its parents' fields, which fixes the output order.
    while (raw != Object.class)
    {
      Field[] fields = raw.getDeclaredFields();
      for (Field field : fields)
      {
        boolean serialize = includeField(field, true);
        boolean deserialize = includeField(field, false);
        if ((serialize) || (deserialize))
        {
          // Lets get and set in BoundField reach private fields; Adapter treats any later
          // IllegalAccessException as impossible on this basis.
          field.setAccessible(true);
          // Type variables are resolved against the current, already-resolved type; for a subclass
          // of Box<String> with a field T value, value resolves to String.
          Type fieldType = $Gson$Types.resolve(type.getType(), raw, field.getGenericType());
          List<String> fieldNames = getFieldNames(field);
          // first bound field that was replaced by one of this field's names
          BoundField previous = null;
          for (int index = 0; index < fieldNames.size(); index++)
          {
            String name = fieldNames.get(index);
            // Only the first name writes. For value "id" with alternate "uid", "id" keeps the
            // computed serialize flag and "uid" gets false, while both keep the same deserialize
            // flag.
            if (index != 0) {
              serialize = false;
            }
            BoundField boundField = createBoundField(context, field, name, TypeToken.get(fieldType), 
              serialize, deserialize);
            // put returns any BoundField already under that name, whether it came from a subclass
            // handled earlier, from this class, or from this field's own earlier name.
            BoundField replaced = result.put(name, boundField);
            if (previous == null) {
              previous = replaced;
            }
          }
          // Any clash ends creation with an error naming the first replaced entry, so two bindings
          // can never silently share a JSON name.
          if (previous != null) {
            throw new IllegalArgumentException(declaredType + " declares multiple JSON fields named " + previous.g);
          }
        }
      }
      // The superclass is resolved against the current type, so inherited generic fields see
      // concrete type arguments.
      type = TypeToken.get($Gson$Types.resolve(type.getType(), raw, raw.getGenericSuperclass()));
      raw = type.getRawType();
    }
    return result;
  }
  
  abstract static class BoundField
  {
    /**
     * g is the JSON name, h says whether the field is written and i_3 whether it is read; all
     * three are fixed at construction.
     */
    final String g;
    final boolean h;
    final boolean i_3;
    
    protected BoundField(String name, boolean serialized, boolean deserialized)
    {
      this.g = name;
      this.h = serialized;
      this.i_3 = deserialized;
    }
    
    abstract void read(JsonReader reader, Object value)
      throws IOException, IllegalAccessException;
    
    abstract void write(JsonWriter writer, Object value)
      throws IOException, IllegalAccessException;
    
    abstract boolean writeField(Object value)
      throws IllegalAccessException;
  }
  
  public static final class Adapter<T>
    extends TypeAdapter<T>
  {
    /**
     * a creates the T instance before any member is read; b is the shared name map, in write
     * order.
     */
    private final ObjectConstructor<T> a;
    private final Map<String, BoundField> b;
    
    private Adapter(ObjectConstructor<T> constructor, Map<String, BoundField> boundFields)
    {
      this.a = constructor;
      this.b = boundFields;
    }
    
    @Override
    public void write(JsonWriter out, T value)
      throws IOException
    {
      if (value == null)
      {
        // A null object becomes JSON null, not an empty object.
        out.nullValue();
        return;
      }
      out.beginObject();
      try
      {
        for (BoundField boundField : this.b.values()) {
          // writeField decides per value, so the same adapter can emit a different set of members
          // for different objects.
          if (boundField.writeField(value))
          {
            out.name(boundField.g);
            boundField.write(out, value);
          }
        }
      }
      catch (IllegalAccessException e)
      {
        // The fields were made accessible in getBoundFields, so an access failure is treated as
        // impossible.
        throw new AssertionError(e);
      }
      out.endObject();
    }
    
    @Override
    public T read(JsonReader in)
      throws IOException
    {
      T instance;
      if (in.peek() == JsonToken.NULL)
      {
        in.nextNull();
        instance = null;
      }
      else
      {
        // The instance exists before the object is opened, so members missing from the JSON keep
        // whatever the constructor gave them.
        instance = this.a.construct();
        try
        {
          in.beginObject();
          while (in.hasNext())
          {
            String name = in.nextName();
            BoundField field = this.b.get(name);
            // Unknown names, and names bound only for writing, are consumed with skipValue so the
            // reader stays positioned at the next name.
            if ((field == null) || (!field.i_3))
            {
              in.skipValue();
            }
            else
            {
              field.read(in, instance);
            }
          }
        }
        catch (IllegalStateException e)
        {
          // Reader state errors, such as beginObject meeting an array or a string, are reported as
          // malformed JSON.
          throw new JsonSyntaxException(e);
        }
        catch (IllegalAccessException e)
        {
          throw new AssertionError(e);
        }
        // Reached only when the loop ended without an exception; it closes the object whose
        // members the loop consumed.
        in.endObject();
      }
      return instance;
    }
  }
}
