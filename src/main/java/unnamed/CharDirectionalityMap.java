/*
 * Builds a LinkedHashMap of every CharDirectionality entry, keyed by the entry's o field and kept
 * in enum order.
 */
package unnamed;

import java.util.LinkedHashMap;

import kotlin.collections.AbstractList;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.enums.EnumEntries;
import kotlin.text.CharDirectionality;

public final class CharDirectionalityMap implements kotlin.jvm.functions.Function0 {
    @Override
    public final Object invoke() {
        EnumEntries entries = CharDirectionality.r;
        AbstractList abstractList = (AbstractList) entries;
        int capacity = MapsKt.b(CollectionsKt.f(abstractList, 10));
        // The capacity computed from the entry count is raised to at least 16 before the map is
        // built.
        if (capacity < 16) {
            capacity = 16;
        }
        LinkedHashMap linkedHashMap = new LinkedHashMap(capacity);
        for (Object obj : abstractList) {
            // A later entry with an equal key replaces the earlier value but keeps the first
            // insertion position.
            linkedHashMap.put(((CharDirectionality) obj).o, obj);
        }
        return linkedHashMap;
    }
}
