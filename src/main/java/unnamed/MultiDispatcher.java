/*
 * Holds two kinds of code. The static helpers each throw one exception type, with a message made
 * of the leading text followed by the given values in order. The class itself implements many
 * single-method interfaces, and each instance's kind picks the branch that runs when one of those
 * methods is called. Every switch sends unlisted kinds to its default branch. The branches cover
 * media-type parameter quoting, multiset building, byte encoding, Firebase component creation,
 * version and device-type strings, task continuations and corner-size wrapping.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import androidx.core.util.Predicate;

import com.google.android.datatransport.Transformer;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.android.material.shape.AbsoluteCornerSize;
import com.google.android.material.shape.ClampedCornerSize;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.net.MediaType;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.Lazy;
import com.google.firebase.concurrent.ExecutorsRegistrar;
import com.google.firebase.concurrent.UiExecutor;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.google.firebase.messaging.reporting.MessagingClientEventExtension;
import com.google.firebase.platforminfo.LibraryVersionComponent;

import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.NoSuchElementException;

public final class MultiDispatcher
  implements ComponentFactory, Continuation, LibraryVersionComponent.VersionExtractor, ShapeAppearanceModel.CornerSizeUnaryOperator, Function, Transformer, Deferred.DeferredHandler, Predicate
{

    public final int kind;

    /**
     * One instance serves whichever interface it is used as, and a number can mean different
     * things to different methods. For example, 1 picks a then branch, while create treats 1 as
     * its default.
     */
    public MultiDispatcher(int i){
    this.kind = i;
}

/**
 * Each helper is declared void but always throws, so a caller still needs its own return or throw
 * after the call to satisfy the compiler.
 */
public static void throwNoSuchElement(){
  throw new NoSuchElementException();
}
  /**
   * The text comes first and the number after it, so 5 with size= gives the message size=5.
   */
  public static void throwIllegalArgumentWithIndex(int i,String str){
    String fullMsg = new StringBuilder(str).append(i).toString();
    throw new IllegalArgumentException(fullMsg);
  }
  /**
   * Appends to the caller's StringBuilder, so that builder is left changed after the throw.
   */
  public static void throwIndexOutOfBoundsWithIndex(int i, StringBuilder sb){
    sb.append(i);
    String str = sb.toString();
    throw new IndexOutOfBoundsException(str);
  }
  /**
   * A null obj is appended as the word null rather than failing.
   */
  public static void throwIllegalArgumentWithValue(Object obj, String str){
    throw new IllegalArgumentException(new StringBuilder(str).append(obj).toString());
  }
  public static void throwIllegalArgumentWithValues(Object obj,String str,Object obj2){
    String fullMsg=new StringBuilder(str).append(obj).append(obj2).toString();
    throw new IllegalArgumentException(fullMsg);
  }
  public static void throwUnsupportedWithMessage(String str){
    throw new UnsupportedOperationException(str);
  }
  public static void throwIllegalArgumentWithValues4(String str,Object obj,Object obj2,Object obj3,Object obj4){
    throw new IllegalArgumentException(new StringBuilder(str).append(obj).append(obj2).append(obj3).append(obj4).toString());
  }
  public static void throwUnsupported(){
    throw new UnsupportedOperationException();
  }

public static void throwIllegalArgumentWithSuffix(Object obj,String str){
  String buff=new StringBuilder(str).append(obj).toString();
  throw new IllegalArgumentException(buff);
}
public static void throwNullPointer(String str){
  throw new NullPointerException(str);
}
public static void throwIllegalStateWithValues4(String str,Object obj,Object obj2,Object obj3,Object obj4){
  throw new IllegalStateException(new StringBuilder(str).append(obj).append(obj2).append(obj3).append(obj4).toString());
}

public static void throwIllegalStateWithSuffix(Object obj, String str){
  String fullMsg=new StringBuilder(str).append(obj).toString();
  throw new IllegalStateException(fullMsg.toString());
}

public static void throwIllegalStateWithPrefixValues(String str,Object obj,Object obj2,Object obj3,Object obj4){
  String fullMsg=new StringBuilder(str).append(obj).append(obj2).append(obj3).append(obj4).toString();
  throw new IllegalStateException(fullMsg.toString());
}

public static void throwIllegalStateWithValue(Object obj,String str){
  throw new IllegalStateException(new StringBuilder(str).append(obj).toString());
}

/**
 * FileNotFoundException is checked, so it is caught and passed through rethrow to leave a method
 * that declares no throws clause.
 */
public static void throwFileNotFound(Object obj,String str){
  try{
    throw new FileNotFoundException(new StringBuilder(str).append(obj).toString());
  }catch(Throwable th){
    throw rethrow(th);
  }
}

@Override
public Object apply(Object obj){
    int i=this.kind;
    switch (i) {
      case 23:
        String str=(String) obj;
        // Quote the value unless it is a non-empty token
        if(!MediaType.g.n(str) || str.isEmpty()) {

                StringBuilder sb = new StringBuilder(str.length() + 16);
                sb.append('\"');
                for (int i2 = 0; i2 < str.length(); i2++) {
                    char charAt2 = str.charAt(i2);
                    // Carriage return, backslash and double quote each get a backslash in front.
                    // For example, a"b is returned as "a\"b" with surrounding quotes, and an empty
                    // value becomes two quote characters.
                    if (charAt2 == '\r' || charAt2 == '\\' || charAt2 == '\"') {
                        sb.append('\\');
                    }
                    sb.append(charAt2);
                }
                sb.append('\"');
                return sb.toString();
          }
        return str;

      case 24:
        return ImmutableMultiset.h((Collection) obj);
      
      default:
        // Any kind other than 23 and 24 expects a MessagingClientEventExtension and returns its
        // serialized bytes.
        return ((MessagingClientEventExtension) obj).toByteArray();
    }
}

    @Override
    public Object create(ComponentContainer componentContainer){
    // Kind 0 returns the shared UiExecutor instance, and other kinds get their value from
    // FirebaseInstallationsRegistrar.a using the container.
    switch (this.kind){
        case 0:
        Lazy lazy = ExecutorsRegistrar.a;
        return UiExecutor.INSTANCE;
        
        default:
        return FirebaseInstallationsRegistrar.a(componentContainer);
      }
  }

    @Override
    public String extract(Object obj){
    String str;
    int i=this.kind;
    Context context=(Context) obj;
    str="";
    switch(i){
      case 3:
        ApplicationInfo applicationInfo=context.getApplicationInfo();
        // A missing ApplicationInfo yields an empty string rather than an error.
        if(applicationInfo==null){
        return str;
        }else{
        return String.valueOf(applicationInfo.targetSdkVersion);
        }
      
      case 4:
        ApplicationInfo applicationInfo2=context.getApplicationInfo();
        if(applicationInfo2==null) return str;
        else return String.valueOf(applicationInfo2.minSdkVersion);

      case 5:
        // Checks run in a fixed order, so a device reporting both television and watch features is
        // reported as tv. Embedded is checked only on API 26 and later, and no match gives an
        // empty string.
        if(context.getPackageManager().hasSystemFeature("android.hardware.type.television")) return "tv";
        
        if(context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) return "watch";
        
        if(context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) return "auto";
        
        if(Build.VERSION.SDK_INT>=26 && context.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) return "embedded";
        return str;

        default:
        // With no installer recorded the result is an empty string; otherwise the installer name
        // is passed through FirebaseCommonRegistrar.a.
        String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        if(installerPackageName!=null) return FirebaseCommonRegistrar.a(installerPackageName);
        return str;
    }
}

    @Override
    public void handle(Provider provider){
  }
  
  @Override
  public boolean test(Object t){
    return Predicate.e(t);
  }

@Override
public Object then(Task task){
    // Kind 1 passes the task to FcmBroadcastProcessor.d, and any other kind passes it to c.
    switch (this.kind) {
        case 1:
        return FcmBroadcastProcessor.d(task);

        default:
        return FcmBroadcastProcessor.c(task);
    }
}
@Override
public CornerSize apply(CornerSize cornerSize){
  int z=MaskableFrameLayout.x;
  // Only AbsoluteCornerSize values are rewrapped, built from their field a; any other CornerSize
  // is returned as the same object.
  if(!(cornerSize instanceof AbsoluteCornerSize)) return cornerSize;
  return new ClampedCornerSize(((AbsoluteCornerSize)cornerSize).a);
}

// Rethrows any throwable, checked or not, without wrapping it.
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
  // The cast to T is erased at runtime, so no check happens and the original throwable is thrown.
  // The RuntimeException return type lets callers write throw rethrow(...).
  throw (T) thrown;
}
}
