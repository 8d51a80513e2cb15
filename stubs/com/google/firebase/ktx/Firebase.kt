// Stand-in for Firebase's ktx entry object (com.google.firebase.ktx.Firebase) that the service extensions hang on.
package com.google.firebase.ktx

object Firebase
