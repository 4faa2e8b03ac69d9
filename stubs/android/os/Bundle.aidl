// Stand-in: declaration of the framework parcelable android.os.Bundle for Debian's aidl (it ships no framework
// .aidl files), so that ISipService.aidl can take a Bundle. Generates no code.
package android.os;

parcelable Bundle;
