/*
 * Comparator with three orderings fixed at construction, for events, document files or byte
 * arrays. Elements must match the type that position implies, or compare throws
 * ClassCastException.
 */
package unnamed;

import androidx.documentfile.provider.DocumentFile;

import com.solsavel.minegocio.modelo.Evento;

import java.util.Comparator;

/**
 * position picks the order: 0 by event date ascending, 1 by lastModified() descending, any other value as
 * byte arrays.
 */
public final class MultiComparator implements Comparator {
    public final int position;

    public MultiComparator(int position) {
        this.position = position;
    }
    @Override
    public final int compare(Object first, Object second) {
        int kind = this.position;
        int result = 0;
        switch(kind) {
            case 0:
                Evento evento0 = (Evento)first;
                Evento evento1 = (Evento)second;
                // Delegates to the compareTo of the value getFecha returns, so a null date on the
                // first event throws NullPointerException.
                return evento0.getFecha().compareTo(evento1.getFecha());
            case 1:
                DocumentFile file1 = (DocumentFile)first;
                DocumentFile file2 = (DocumentFile)second;
                // Negating the comparison puts the newest file first.
                return -1 * Long.compare(file1.lastModified(),file2.lastModified());
            default:
                byte[] bytes1 = (byte[])first;
                byte[] bytes2 = (byte[])second;
                // The same reference, including two nulls, compares equal, and a lone null sorts
                // first.
                if(bytes1 != bytes2) {
                    if(bytes1 == null)
                        return -1;
                    if(bytes2 == null)
                        return 1;
                    // Bytes compare as signed values, so -128 sorts before 1. The first differing
                    // byte decides: {1,5} against {1,3} gives 2.
                    for(int i = 0; i < Math.min(bytes1.length,bytes2.length);++i) {
                        byte left = bytes1[i];
                        byte right = bytes2[i];
                        if(left != right) {
                            return left - right;
                        }
                    }
                    // On a shared prefix the shorter array sorts first: {1,2} against {1,2,3}
                    // gives -1.
                    return bytes1.length == bytes2.length?result:bytes1.length - bytes2.length;
                }

                return result;
        }
    }
}
