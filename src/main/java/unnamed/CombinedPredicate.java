/*
 * A Predicate that holds two other predicates and hands both of them, with the tested value, to
 * one of two static Predicate helpers chosen by kind.
 */
package unnamed;

import androidx.core.util.Predicate;

public final class CombinedPredicate implements Predicate {

    public final int kind;

    public final Predicate first;

    public final Predicate second;

    public CombinedPredicate(Predicate predicate,Predicate predicate2,int i){
    this.kind = i;
    this.first = predicate;
    this.second = predicate2;
  }
  @Override
  public boolean test(Object t){
    int i=this.kind;
    Predicate predicate2 = this.second;
    Predicate predicate = this.first;
    // Kind 0 uses d, and every other kind, negatives included, uses b.
    switch (i) {
      case 0:
        return Predicate.d(predicate, predicate2, t);
        
        default:
        return Predicate.b(predicate, predicate2, t);
    }
  }
}
