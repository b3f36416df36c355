/*
 * Predicate that matches a Unidad whose getFolio value equals the stored id; any other object type
 * throws ClassCastException.
 */
package unnamed;

import com.solsavel.minegocio.modelo.Unidad;

import java.util.function.Predicate;

public final class UnitIdPredicate implements Predicate {
    public final long unitId;

    public UnitIdPredicate(long unitId) {
        this.unitId = unitId;
    }

    @Override
    public final boolean test(Object obj) {
        return ((Unidad)obj).getFolio() == this.unitId;
    }
}
