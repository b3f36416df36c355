/*
 * Builds a new Throwable of a reflected type from an existing one, choosing the constructor call
 * by kind: message with cause, message only, cause only, or no arguments. The two shapes that take
 * no cause attach the original with initCause afterwards. Any failure is rethrown unchanged.
 */
package unnamed;

import java.lang.reflect.Constructor;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.internal.ExceptionsConstructorKt;

public final class ExceptionFactory implements Function1 {

    public final int kind;

    public final Constructor constructor;

    public ExceptionFactory(Constructor constructor,int i) {
    this.kind=i;
    this.constructor=constructor;
}

@Override
public final Object invoke(Object obj){
  int i=this.kind;
  Constructor constructor=this.constructor;
  Throwable th=(Throwable)obj;
  
  // The kind must match the constructor's parameter list; otherwise newInstance throws and that
  // error propagates as it is.
  switch(i){
    case 0:
    try{
        
      int i2=ExceptionsConstructorKt.a;
      Object newInstance=constructor.newInstance(th.getMessage(),th);
      return (Throwable)newInstance;
    }catch(Throwable th2){
      throw rethrow(th2);
    }
    
    case 1:
    try{
        
      int i3=ExceptionsConstructorKt.a;
      Object newInstance2=constructor.newInstance(th.getMessage());
      Throwable th3=(Throwable)newInstance2;
      // initCause throws IllegalStateException if the constructor already set a cause, and the
      // catch rethrows that exception.
      th3.initCause(th);
      return th3;
    }catch(Throwable th2){
      throw rethrow(th2);
    }
    case 2:
    try{
        
      int i4=ExceptionsConstructorKt.a;
      Object newInstance3=constructor.newInstance(th);
      return (Throwable)newInstance3;
    }catch(Throwable th2){
      throw rethrow(th2);
    }
    
    default:

    try{
        
      int i5=ExceptionsConstructorKt.a;
      // A null argument array is accepted when the constructor takes no arguments.
      Object newInstance4=constructor.newInstance(null);
      Throwable th4=(Throwable)newInstance4;
      th4.initCause(th);
      return th4;
    }catch(Throwable th2){
      throw rethrow(th2);
    }
  }
}

// Rethrows any throwable, checked or not, without wrapping it.
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
  throw (T) thrown;
}

}
