package com.obtetec.recognizer.activities
