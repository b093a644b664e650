// Stand-in for Firebase App Indexing's Indexable.Builder under the name i (not served).
package com.google.firebase.l;

public class i extends com.google.firebase.l.m.a_2 {
}
