select region, product, amount, amount - {minAmount} as over_min
from values ('east', 'pen', 12), ('east', 'ink', 30), ('west', 'pad', 7) as sales(region, product, amount)
where region = '{region}';
