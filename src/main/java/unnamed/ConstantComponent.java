/*
 * Wraps one fixed object for two uses. As a Firebase ComponentFactory it returns that same object
 * from every create call, whatever container is passed. As a Predicate it hands the object, with
 * the tested value, to Predicate.c.
 */
package unnamed;

import androidx.core.util.Predicate;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class ConstantComponent implements ComponentFactory, Predicate {

    public final int kind;

    public final Object value;

    public ConstantComponent(int i,Object obj){
    this.kind = i;
    this.value = obj;
  }

@Override // com.google.firebase.components.ComponentFactory
public Object create(ComponentContainer componentContainer){
    int i = this.kind;
    Object obj = this.value;
    return obj;

}

  @Override
  public boolean test(Object t){
    return Predicate.c(this.value, t);
  }
}
