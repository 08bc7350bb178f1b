package app.country

typealias Country = countries.Country
