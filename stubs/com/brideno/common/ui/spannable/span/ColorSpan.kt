// Stand-in for the span classes of the Drake Spannable library, repackaged here as
// com.brideno.common.ui.spannable.span (not served by any registry under this name): written from the
// project's callers. ColorSpan("#AARRGGBB") colours the text it covers.
package com.brideno.common.ui.spannable.span

import android.graphics.Color
import android.text.style.ForegroundColorSpan

class ColorSpan(color: String) : ForegroundColorSpan(Color.parseColor(color))
