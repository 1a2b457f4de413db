package com.selnelor.landscape.firephotoframes.v1.fragments

import com.d.a.b.f.c_2

class EmptyLoadListener internal constructor() : c_2()
