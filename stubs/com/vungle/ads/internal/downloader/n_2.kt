// Stand-in for the Vungle SDK's asset download request (n_2).
package com.vungle.ads.internal.downloader

class n_2
