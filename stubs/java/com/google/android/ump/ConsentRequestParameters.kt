// A stand-in for UMP's ConsentRequestParameters (user-messaging-platform is served by no registry
// here): the project asks with the defaults only.
package com.google.android.ump

class ConsentRequestParameters private constructor() {
    class Builder {
        fun build(): ConsentRequestParameters = ConsentRequestParameters()
    }
}
