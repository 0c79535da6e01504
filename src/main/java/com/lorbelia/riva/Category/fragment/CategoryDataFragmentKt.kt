package com.lorbelia.riva.Category.fragment
