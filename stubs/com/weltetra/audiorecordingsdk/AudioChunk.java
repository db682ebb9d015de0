// Stand-in for the maker's audio recording SDK chunk type (not to be had here): callers only
// name the type.
package com.weltetra.audiorecordingsdk;

public class AudioChunk {
}
