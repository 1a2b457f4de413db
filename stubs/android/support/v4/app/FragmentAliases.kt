// Stand-in for the support library's android.support.v4.app.FragmentManager / FragmentTransaction
// (support-fragment 27.1.x): the framework classes, which the stand-in Fragment/FragmentActivity use.
package android.support.v4.app

typealias FragmentManager = android.app.FragmentManager
typealias FragmentTransaction = android.app.FragmentTransaction
