package io.lorrerel.common;

import java.util.List;
import java.util.Map;

/**
 * The initialize data the LorreRel server sends (read with Gson): the store item lists, the store
 * public key and the URLs of the web pages ("terms", "privacy", "cs", "notice").
 */
public class InitializeQuery {

    public static class Data {
        Initialize initialize;

        public Initialize initialize() {
            return initialize;
        }
    }

    public static class Initialize {
        Itemlist itemlist;
        String public_key;
        Map<String, String> urls;

        public Itemlist itemlist() {
            return itemlist;
        }

        public String public_key() {
            return public_key;
        }

        public Map<String, String> urls() {
            return urls;
        }
    }

    public static class Itemlist {
        List<Google> google;
        List<One> one;

        public List<Google> google() {
            return google;
        }

        public List<One> one() {
            return one;
        }
    }

    public static class Item {
        String store_item_id;

        public String store_item_id() {
            return store_item_id;
        }
    }

    public static class Google extends Item {
    }

    public static class One extends Item {
    }
}
