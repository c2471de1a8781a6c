package com.caldabex.candyscratcher.ui;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashHelper
{
    /**
     * The MD5 of the text as 32 lowercase hex digits; the backend checks it as "Validation".
     */
    public static String md5(String text) throws NoSuchAlgorithmException
    {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
