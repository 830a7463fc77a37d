// Stand-in for the entity system's Filters (written from this project's callers; not the maker's library).
package com.simsilica.es;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Objects;

/**
 *  Builds ComponentFilters.
 */
public class Filters {

    /**
     *  Matches components whose declared field of that name equals the value.
     *  A number value is first converted to the field's own primitive type,
     *  so an int matches a byte field of the same value.
     */
    public static <T extends EntityComponent> ComponentFilter<T> fieldEquals( Class<T> type, String field, Object value ) {
        return new FieldFilter<>(type, field, value);
    }

    /**
     *  Matches when every filter matches (also when there are none).
     */
    @SafeVarargs
    public static <T extends EntityComponent> ComponentFilter<T> and( Class<T> type, ComponentFilter<? extends T>... filters ) {
        return new JoinFilter<>(type, filters, true);
    }

    /**
     *  Matches when any filter matches.
     */
    @SafeVarargs
    public static <T extends EntityComponent> ComponentFilter<T> or( Class<T> type, ComponentFilter<? extends T>... filters ) {
        return new JoinFilter<>(type, filters, false);
    }

    private static Object toFieldType( Class<?> fieldType, Object value ) {
        if( !(value instanceof Number) ) {
            return value;
        }
        Number n = (Number)value;
        if( fieldType == byte.class || fieldType == Byte.class ) {
            return n.byteValue();
        } else if( fieldType == short.class || fieldType == Short.class ) {
            return n.shortValue();
        } else if( fieldType == int.class || fieldType == Integer.class ) {
            return n.intValue();
        } else if( fieldType == long.class || fieldType == Long.class ) {
            return n.longValue();
        } else if( fieldType == float.class || fieldType == Float.class ) {
            return n.floatValue();
        } else if( fieldType == double.class || fieldType == Double.class ) {
            return n.doubleValue();
        }
        return value;
    }

    private static class FieldFilter<T extends EntityComponent> implements ComponentFilter<T> {
        private final Class<T> type;
        private final Field field;
        private final Object value;

        public FieldFilter( Class<T> type, String name, Object value ) {
            this.type = type;
            try {
                this.field = type.getDeclaredField(name);
            } catch( NoSuchFieldException e ) {
                throw new IllegalArgumentException("No field:" + name + " in:" + type, e);
            }
            field.setAccessible(true);
            this.value = toFieldType(field.getType(), value);
        }

        @Override
        public Class<T> getComponentType() {
            return type;
        }

        @Override
        public boolean evaluate( EntityComponent c ) {
            if( !type.isInstance(c) ) {
                return false;
            }
            try {
                return Objects.equals(field.get(c), value);
            } catch( IllegalAccessException e ) {
                throw new RuntimeException("Error reading:" + field, e);
            }
        }

        @Override
        public String toString() {
            return "FieldFilter[" + type.getSimpleName() + "." + field.getName() + " == " + value + "]";
        }
    }

    /**
     *  Matches when all terms match (all = true) or when any term matches (all = false).
     */
    private static class JoinFilter<T extends EntityComponent> implements ComponentFilter<T> {
        private final Class<T> type;
        private final ComponentFilter<? extends T>[] filters;
        private final boolean all;

        public JoinFilter( Class<T> type, ComponentFilter<? extends T>[] filters, boolean all ) {
            this.type = type;
            this.filters = filters;
            this.all = all;
        }

        @Override
        public Class<T> getComponentType() {
            return type;
        }

        @Override
        public boolean evaluate( EntityComponent c ) {
            for( ComponentFilter<? extends T> f : filters ) {
                if( f.evaluate(c) != all ) {
                    return !all;
                }
            }
            return all;
        }

        @Override
        public String toString() {
            return (all ? "AndFilter" : "OrFilter") + Arrays.asList(filters);
        }
    }
}
