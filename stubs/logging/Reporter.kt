// Stand-in for a library callback interface that SdkInspector implements; the app calls none of its members.
package logging

interface Reporter
