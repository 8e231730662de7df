package com.apptimize;

// Store of pairing state handed to DevicePairingManager by its creator.
interface StateStore {
}
