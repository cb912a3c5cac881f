/*
 * Finds an enum constant by scanning all constants in declaration order and comparing toString,
 * not name; a null text matches nothing.
 */
package org.solnolix.core.utils;

import java.util.Arrays;
import java.util.Optional;

/**
 * Only static members; being abstract, it cannot be instantiated directly.
 */
public abstract class EnumUtils {

    /**
     * @return the constant whose toString() equals the text, if any
     */
    public static <E extends Enum<E>> Optional<E> find(Class<E> type, String text) {
        return Arrays.stream(type.getEnumConstants()).filter(e -> e.toString().equals(text)).findFirst();
    }
}
